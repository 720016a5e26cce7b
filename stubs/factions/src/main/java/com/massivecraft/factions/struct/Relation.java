// Stand-in for the Factions plugin API: only the members RelationTPA calls, backed by standin.factions.
package com.massivecraft.factions.struct;

public enum Relation {
    MEMBER("member"), ALLY("ally"), TRUCE("truce"), NEUTRAL("neutral"), ENEMY("enemy");

    public final String nicename;

    Relation(String nicename) {
        this.nicename = nicename;
    }

    public boolean isMember() {
        return this == MEMBER;
    }

    public boolean isAlly() {
        return this == ALLY;
    }

    public boolean isTruce() {
        return this == TRUCE;
    }

    public boolean isNeutral() {
        return this == NEUTRAL;
    }

    public boolean isEnemy() {
        return this == ENEMY;
    }
}
