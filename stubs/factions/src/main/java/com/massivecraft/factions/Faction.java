// Stand-in for the Factions plugin API: only the members RelationTPA calls, backed by standin.factions.
package com.massivecraft.factions;

import com.massivecraft.factions.iface.RelationParticipator;

public interface Faction extends RelationParticipator {
    String getTag();
}
