/*
 * An EventFilter that rejects every event. Each of its eight accepts overloads returns false
 * without reading the event, so neither the event's type nor its contents changes the result.
 */
package com.apptimize;

public class NoOpFilter implements EventFilter {
    @Override
    public boolean accepts(BindEvent bind) {
        return false;
    }

    @Override
    public boolean accepts(ChangeEvent change) {
        return false;
    }

    @Override
    public boolean accepts(TrackEvent track) {
        return false;
    }

    @Override
    public boolean accepts(TransitionEvent transition) {
        return false;
    }

    @Override
    public boolean accepts(NoCodeEvent noCode) {
        return false;
    }

    @Override
    public boolean accepts(ErrorEvent error) {
        return false;
    }

    @Override
    public boolean accepts(ForcedChangeEvent forcedChange) {
        return false;
    }

    @Override
    public boolean accepts(ExperimentEvent experiment) {
        return false;
    }
}
