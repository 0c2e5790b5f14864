// Our Mixin service bootstrap (found by ServiceLoader): names StandinMixinService; nothing else to prepare.
package standin.launcher;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public final class StandinMixinBootstrap implements IMixinServiceBootstrap {
    @Override public String getName() { return "BondCraft stand-in"; }
    @Override public String getServiceClassName() { return StandinMixinService.class.getName(); }
    @Override public void bootstrap() { }
}
