package top.quabetia;

import java.util.Collections;
import java.util.List;

import zone.rong.mixinbooter.ILateMixinLoader;

/*
 * Supplies the mod's mixin configuration to MixinBooter as a late mixin loader.
 */
public class QuabetiaMixinLoader implements ILateMixinLoader {
    @Override
    public List<String> getMixinConfigs() {
        // Must match the mixin JSON resource name; the returned list is immutable.
        return Collections.singletonList("mixins.quabetia.json");
    }

}
