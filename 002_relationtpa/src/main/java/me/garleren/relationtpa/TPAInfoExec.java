package me.garleren.relationtpa;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Executor for /tpainfo, which shows the author and version.
 */
public class TPAInfoExec implements CommandExecutor {
    private RelationTPA main;
    public TPAInfoExec(RelationTPA relationTPA) {
        this.main = relationTPA;

    }
    @Override
    public boolean onCommand(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String s, @NotNull String[] strings) {
        // Players get a clickable chat component, while console senders get plain text on stdout.
        if (commandSender instanceof Player) {
            Player player = (Player) commandSender;
            if (commandSender.hasPermission("relationtpa.info")) {
                TextComponent spigot = new TextComponent(ChatColor.translateAlternateColorCodes('&', "&6Click here to go to my SpigotMC page"));
                // The hover text goes through the same &-code translation as the clickable line.
                spigot.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', "&7Spigot Link:\n&6profile.example/members/author/")).create()));
                spigot.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://profile.example/members/author/"));
                player.sendMessage(org.bukkit.ChatColor.AQUA + "Relation" + org.bukkit.ChatColor.YELLOW + "TPA" + org.bukkit.ChatColor.GRAY + " by " + org.bukkit.ChatColor.DARK_AQUA + this.main.getDescription().getAuthors() + org.bukkit.ChatColor.GRAY + "\n" + "Version: " + this.main.getDescription().getVersion());
                player.spigot().sendMessage(spigot);

            }else{
                player.sendMessage(main.fileconf.getString("not_allowed"));
            }
        }else{
            System.out.println("RelationTPA by " + this.main.getDescription().getAuthors() + "\n" + "Version: " + this.main.getDescription().getVersion() + "\n" + "Spigot Link: https://profile.example/members/author/");
        }
        // Always returns true, so Bukkit never prints the command's usage message, even when the
        // permission is denied.
        return true;
    }
}
