/*
 * Declares an empty final class with no fields or methods.
 */
package bible.louis.segond.gratuit.hors.ligne.aupargouve;

public final class GraisseLarche$$ExternalSyntheticApiModelOutline0 {}
