/*
 * Lists five faction relation kinds: member, ally, truce, enemy and neutral.
 */
package me.garleren.relationtpa;

public enum FaRelation {
    MEMBER, ALLY, TRUCE, ENEMY, NEUTRAL
}
