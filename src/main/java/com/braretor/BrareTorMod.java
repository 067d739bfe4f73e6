/*
 * Sets up the mod when it loads and runs its work at server start, server stop and player login.
 * The constructor wires everything before any event fires: it registers blocks and network
 * payloads on the mod bus, puts the lifecycle listeners and the portal, wand and protection
 * handlers on the game bus, and adds key handling only on a client. At server start, world configs
 * and warps are loaded before the dynamic worlds and the portal migration. At server stop, both
 * are saved back. On login, world and warp sync is sent and the player gets a summary message.
 */
package com.braretor;

import com.braretor.block.ModBlocks;
import com.braretor.client.ClientEvents;
import com.braretor.command.BrareTorCommand;
import com.braretor.config.WorldConfigManager;
import com.braretor.network.PacketHandler;
import com.braretor.permission.PermissionUtil;
import com.braretor.portal.PortalManager;
import com.braretor.portal.PortalWandHandler;
import com.braretor.warp.WarpManager;
import com.braretor.world.DynamicWorldManager;
import com.braretor.world.OrePopulator;
import com.braretor.world.WorldProtectionHandler;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod("braretor")
public class BrareTorMod {

    public static final String MODID = "braretor";
    public static final Logger LOGGER = LoggerFactory.getLogger(BrareTorMod.class);

    /**
     * Runs during mod loading with the mod bus the loader passes in, so the deferred block
     * register and payload listener are attached before registry and payload events fire.
     */
    public BrareTorMod(IEventBus modBus, ModContainer modContainer) {
        ModBlocks.register(modBus);
        modBus.addListener(this::commonSetup);
        modBus.addListener(PacketHandler::onRegisterPayloads);

        // The lifecycle and command listeners go on the game bus, not the mod bus, because server
        // and command events are posted there.
        NeoForge.EVENT_BUS.addListener(this::onServerStarted);
        NeoForge.EVENT_BUS.addListener(this::onServerStopping);
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
        // Each handler is registered as an instance, so its annotated non-static methods receive
        // game events for the whole session.
        NeoForge.EVENT_BUS.register(new PortalManager());
        NeoForge.EVENT_BUS.register(new PortalWandHandler());
        NeoForge.EVENT_BUS.register(new WorldProtectionHandler());
        
        // Envoi de la sync au joueur qui se connecte
        NeoForge.EVENT_BUS.addListener(this::onPlayerLoggedIn);

        // Key mappings and screens exist only on the client, so a dedicated server skips this
        // branch entirely.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientEvents.init(modBus);
        }

        LOGGER.info("[BrareTor] Mod initialisé - WorldForge 1.0.0 pour 1.21.1 NeoForge 21.1.249");
    }

    /**
     * Fires each time commands are (re)built, for example on a datapack reload, so registration
     * happens again every time.
     */
    private void onRegisterCommands(RegisterCommandsEvent event) {
        BrareTorCommand.register(event.getDispatcher());
        LOGGER.info("[BrareTor] Commandes enregistrées: /braretor, /cw, /warp");
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // The packets-ready log is queued to run on the main thread after parallel setup (payloads
        // register in onRegisterPayloads), while OrePopulator goes on the game bus right away.
        event.enqueueWork(() -> {
            PacketHandler.logReady();
            LOGGER.info("[BrareTor] Packets enregistrés");
        });
        NeoForge.EVENT_BUS.register(new OrePopulator());
    }

    /**
     * Order matters: world configs and warps are loaded before the dynamic worlds, and the portal
     * migration runs last on the loaded state.
     */
    private void onServerStarted(ServerStartedEvent event) {
        LOGGER.info("[BrareTor] Serveur démarré - chargement des mondes custom...");
        WorldConfigManager.loadAll(event.getServer());
        WarpManager.loadAll(event.getServer());
        DynamicWorldManager.get().loadAllBrareTor(event.getServer());
        // Migration des portails au démarrage
        try { PortalManager.convertAllPortals(event.getServer()); }
        catch (Exception e) { LOGGER.warn("[BrareTor] Migration portails démarrage échouée: {}", e.getMessage()); }
    }

    /**
     * Configs and warps are saved while the server is stopping and its levels are still reachable.
     */
    private void onServerStopping(ServerStoppingEvent event) {
        LOGGER.info("[BrareTor] Sauvegarde des configs...");
        WorldConfigManager.saveAll(event.getServer());
        WarpManager.saveAll(event.getServer());
    }

    /**
     * Envoie la sync mondes/warps au joueur dès qu'il se connecte.
     */
    private void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side player entities carry a server to broadcast from, so any other entity
        // is ignored.
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Any exception from the sync or the message is logged and swallowed, so a sync
            // failure never interrupts the login.
            try {
                PacketHandler.broadcastWorlds(sp.server);
                PacketHandler.broadcastWarps(sp.server);
                sp.sendSystemMessage(Component.literal(
                    "§8[BrareTor] Sync: " + WorldConfigManager.getAll().size()
                    + " mondes, " + WarpManager.getAll().size() + " warps"
                    // The world seed is shown to admins only.
                    + (PermissionUtil.has(sp, PermissionUtil.ADMIN) ? " | overworldSeed=" + sp.server.overworld().getSeed() : "")
                ));
            } catch (Exception e) {
                LOGGER.error("[BrareTor] Sync on login failed", e);
            }
        }
    }
}
