/*
 * Empty final class that declares no fields or methods.
 */
package bible.louis.segond.gratuit.hors.ligne;

public final class GuideDonner$$ExternalSyntheticApiModelOutline0 {
}
