// Stand-in for the Factions plugin API: only the members RelationTPA calls, backed by standin.factions.
package com.massivecraft.factions.iface;

import com.massivecraft.factions.struct.Relation;

public interface RelationParticipator {
    Relation getRelationTo(RelationParticipator other);
}
