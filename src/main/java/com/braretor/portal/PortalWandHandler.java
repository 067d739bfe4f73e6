/*
 * Turns a golden axe whose custom name contains "Baguette Portail" into a selection tool for two
 * block corners. Left-clicking a block stores it as the player's first position and right-clicking
 * stores the second, both keyed by the player's UUID in PortalSelectionManager. Each click
 * confirms the position in the action bar and cancels the event; any other item leaves the event
 * untouched.
 */
package com.braretor.portal;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class PortalWandHandler {

    private boolean isWand(ItemStack stack) {
        // The cheap emptiness and item checks run before the name lookup, so ordinary clicks
        // return quickly.
        if (stack.isEmpty() || !stack.is(Items.GOLDEN_AXE)) return false;
        if (!stack.has(DataComponents.CUSTOM_NAME)) return false;
        Component c = stack.get(DataComponents.CUSTOM_NAME);
        // The match is a case-sensitive substring, so a name such as "Ma Baguette Portail 2" still
        // counts as a wand.
        return c != null && c.getString().contains("Baguette Portail");
    }

    @SubscribeEvent
    public void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        Player p = event.getEntity();
        ItemStack main = p.getMainHandItem();
        if (!isWand(main)) return;
        BlockPos pos = event.getPos();
        PortalSelectionManager.setPos1(p.getUUID(), pos);
        p.displayClientMessage(Component.literal("§a[Baguette] Pos1 = " + pos.toShortString()), true);
        // Cancelling keeps the click from also acting on the block, such as starting to break it.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player p = event.getEntity();
        ItemStack main = p.getMainHandItem();
        if (!isWand(main)) return;
        BlockPos pos = event.getPos();
        PortalSelectionManager.setPos2(p.getUUID(), pos);
        p.displayClientMessage(Component.literal("§a[Baguette] Pos2 = " + pos.toShortString() + " §7(ready for /cw portal create)"), true);
        event.setCanceled(true);
    }
}
