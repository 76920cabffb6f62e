package dev.sylatro;

import dev.sylatro.client.BaseFade;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-only wiring.
 *
 * <p>{@link ConfigurationScreen} gives the settings a place in the mod menu: the {@link DTPConfig}
 * keys carry translation keys and comments, so no texts are needed here.
 */
public final class DTPClient {

    /**
     * ConfigurationScreen builds its entries from the configs registered on this container, so
     * DTPConfig.SPEC has to be registered first, as the constructor does.
     */
    public static void register(IEventBus modBus, ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);

        // The fade steps on its own client tick and is cleared when the player logs out.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, (ClientTickEvent.Post event) -> BaseFade.tick());
        // Logging out clears every fade so that none carries over into the next world or server.
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class,
                (ClientPlayerNetworkEvent.LoggingOut event) -> BaseFade.forgetAll());
    }

    private DTPClient() {}
}
