package beldetia.reaction;

import beldetia.reaction.util.SizeEstimate;
import beldetia.struc.Molecule;

import java.util.Collection;
import java.util.List;
import java.util.OptionalDouble;
import java.util.concurrent.TimeUnit;

public interface AdvancedReactor {

    interface ProductSet extends List<Molecule> {
    }

    interface AdvancedReactorResult {
        List<Molecule> reactants();

        boolean isEmpty();

        Collection<ProductSet> products();
    }

    void start();

    boolean hasNext();

    AdvancedReactorResult next();

    OptionalDouble progress();

    SizeEstimate size();

    void shutdownNow();

    boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException;
}
