// Stand-in for the Factions plugin: factions, their members and relations, kept in memory, and
// the /f join|ally|truce|enemy|neutral <tag> command.
package standin.factions;

import com.massivecraft.factions.FPlayer;
import com.massivecraft.factions.FPlayers;
import com.massivecraft.factions.Faction;
import com.massivecraft.factions.iface.RelationParticipator;
import com.massivecraft.factions.struct.Relation;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class FactionsPlugin extends JavaPlugin implements CommandExecutor {
    private final StandInFaction wilderness = new StandInFaction("Wilderness");
    private final Map<String, StandInFaction> factions = new HashMap<>();
    private final Map<UUID, StandInFaction> memberOf = new HashMap<>();
    private final Map<UUID, String> rolePrefix = new HashMap<>();

    @Override
    public void onEnable() {
        new FPlayers() {
            @Override
            public FPlayer getByPlayer(Player player) {
                // A fresh wrapper is built on each call and holds only the UUID, reading faction
                // and prefix from the plugin's maps, whereas Factions hands back one cached
                // FPlayer per player.
                return new StandInFPlayer(player.getUniqueId());
            }
        };
        getCommand("f").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use /f");
        } else if (args.length != 2) {
            sender.sendMessage("\u00A7cUsage: /f join|ally|truce|enemy|neutral <tag>");
        } else if (args[0].equalsIgnoreCase("join")) {
            StandInFaction faction = factions.get(args[1].toLowerCase());
            boolean created = faction == null;
            if (created) {
                faction = new StandInFaction(args[1]);
                factions.put(args[1].toLowerCase(), faction);
            }
            memberOf.put(player.getUniqueId(), faction);
            rolePrefix.put(player.getUniqueId(), created ? "**" : "");
            player.sendMessage(created ? "You created the faction " + faction.tag + " and joined it" : "You joined " + faction.tag);
        } else {
            Relation relation = null;
            for (Relation r : Relation.values()) {
                if (r != Relation.MEMBER && r.nicename.equalsIgnoreCase(args[0])) {
                    relation = r;
                }
            }
            StandInFaction own = memberOf.getOrDefault(player.getUniqueId(), wilderness);
            StandInFaction other = factions.get(args[1].toLowerCase());
            if (relation == null) {
                sender.sendMessage("\u00A7cUnknown /f command: " + args[0]);
            } else if (other == null) {
                sender.sendMessage("\u00A7cNo faction is named " + args[1]);
            } else if (own == wilderness || own == other) {
                sender.sendMessage("\u00A7cYou can set a relation only from your own faction to another");
            } else {
                // Both factions get the relation at once, whereas in Factions an ally or truce
                // wish from one faction takes effect only after the other faction asks for it too.
                own.relations.put(other, relation);
                other.relations.put(own, relation);
                sender.sendMessage(own.tag + " and " + other.tag + " are now " + relation.nicename);
            }
        }
        return true;
    }

    private final class StandInFaction implements Faction {
        private final String tag;
        private final Map<StandInFaction, Relation> relations = new HashMap<>();

        private StandInFaction(String tag) {
            this.tag = tag;
        }

        @Override
        public String getTag() {
            return tag;
        }

        @Override
        public Relation getRelationTo(RelationParticipator other) {
            Faction faction = other instanceof FPlayer fPlayer ? fPlayer.getFaction() : (Faction) other;
            if (this == wilderness || faction == wilderness) {
                return Relation.NEUTRAL;
            }
            return faction == this ? Relation.MEMBER : relations.getOrDefault(faction, Relation.NEUTRAL);
        }
    }

    private final class StandInFPlayer implements FPlayer {
        private final UUID uuid;

        private StandInFPlayer(UUID uuid) {
            this.uuid = uuid;
        }

        @Override
        public Faction getFaction() {
            return memberOf.getOrDefault(uuid, wilderness);
        }

        @Override
        public String getRolePrefix() {
            return rolePrefix.getOrDefault(uuid, "");
        }

        @Override
        public Relation getRelationTo(RelationParticipator other) {
            return getFaction().getRelationTo(other);
        }
    }
}
