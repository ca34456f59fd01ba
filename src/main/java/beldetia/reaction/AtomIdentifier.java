package beldetia.reaction;

public final class AtomIdentifier {
}
