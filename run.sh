#!/usr/bin/env bash
# Starts the stand-in game console with the mod; commands are read one a line from standard input.
# Usage: ./run.sh [--world DIR] [--gameDir DIR] < commands.txt   (builds first when needed)
set -euo pipefail
cd "$(dirname "$0")"
if [ ! -f quabetia/target/classpath.txt ] || [ ! -f stubs/target/stubs-1.0.0.jar ]; then
    mvn -B -q -DskipTests package >&2
fi
exec java -javaagent:stubs/target/stubs-1.0.0.jar \
    -cp "quabetia/target/classes:$(cat quabetia/target/classpath.txt)" net.minecraft.client.main.Main "$@"
