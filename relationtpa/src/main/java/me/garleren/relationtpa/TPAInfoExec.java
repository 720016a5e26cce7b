/*
 * Shows plugin information. A player with relationtpa.info gets a line with the authors and
 * version from the plugin description, followed by a clickable links line. A player without it
 * gets the not_allowed config template. A non-player sender skips the permission check and gets
 * the same details printed to standard output as plain text.
 */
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

public class TPAInfoExec implements CommandExecutor {
    private RelationTPA main;
    
    public TPAInfoExec(RelationTPA relationTPA) {
        this.main = relationTPA;
    }
    
    @Override
    public boolean onCommand(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (commandSender instanceof Player) {
            if (commandSender.hasPermission("relationtpa.info")) {
                     
                    // links is the parent component; the two link labels and a one-space separator
                    // are appended to it as extras, so they render on one line after the prefix
                    // text.
                    TextComponent links = new TextComponent(ChatColor.translateAlternateColorCodes('&', "&7Useful Links: "));
                    TextComponent space = new TextComponent(" ");
                    TextComponent spigot = new TextComponent(ChatColor.translateAlternateColorCodes('&', "&6Spigot"));
                    TextComponent patreon = new TextComponent(ChatColor.translateAlternateColorCodes('&', "&cPatreon"));
                    
                    // Hovering a label shows its address; clicking it opens the page through
                    // OPEN_URL, which the client asks the player to confirm.
                    spigot.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.translateAlternateColorCodes('&',
                            "&7Spigot Link:\n&6spigot.example/members/author/")).create()));
                    patreon.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.translateAlternateColorCodes('&',
                            "&7Patreon Link\n&cpatreon.example/author")).create()));
    
                    spigot.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://spigot.example/members/author/"));
                    patreon.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://patreon.example/author/"));
    
                    links.addExtra(spigot);
                    links.addExtra(space);
                    links.addExtra(patreon);
                    
                    // getAuthors returns a list, so the authors appear in the list's bracketed
                    // form, e.g. "[Name]", and the embedded newline splits the text into two chat
                    // lines.
                    commandSender.sendMessage(org.bukkit.ChatColor.AQUA + "Relation" + org.bukkit.ChatColor.YELLOW + "TPA" + org.bukkit.ChatColor.GRAY + " by " + org.bukkit.ChatColor.DARK_AQUA + main.getDescription().getAuthors() +
                            org.bukkit.ChatColor.GRAY + "\nVersion: " + main.getDescription().getVersion());
                    commandSender.spigot().sendMessage(links);
                    
                } else commandSender.sendMessage(org.bukkit.ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("not_allowed")));
        } else {
            // The console output repeats the same information as plain text, since console senders
            // cannot use clickable components.
            System.out.println("RelationTPA by " + main.getDescription().getAuthors() + "\nVersion: " + main.getDescription().getVersion() + "\nSpigot Link: https://spigot.example/members/author/\nPatreon Link: https://patreon.example/author/");
        }
        return true;
    }
}
