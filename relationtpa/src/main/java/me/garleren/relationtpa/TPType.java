/*
 * Names the two teleport request kinds, TPA and TPAHERE.
 */
package me.garleren.relationtpa;

public enum TPType {
    TPA, TPAHERE
}
