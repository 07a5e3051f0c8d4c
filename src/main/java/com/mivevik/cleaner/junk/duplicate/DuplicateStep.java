package com.mivevik.cleaner.junk.duplicate;

/**
 * Empty abstract base class that DuplicateFinder extends; it declares no members.
 */
public abstract class DuplicateStep {
}
