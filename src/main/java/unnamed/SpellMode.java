/*
 * Four constants with no fields or methods, compared by identity wherever a mode is chosen.
 */
package unnamed;

/**
 * Which words a list or the spelling test goes through.
 */
public enum SpellMode {
    ALL, RANDOM, INDEX, SHENGCI
}
