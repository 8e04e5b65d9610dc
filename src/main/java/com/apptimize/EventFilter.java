package com.apptimize;

/**
 * Decides, kind by kind, which events are let through.
 */
interface EventFilter {

    boolean accepts(BindEvent bind);

    boolean accepts(ChangeEvent change);

    boolean accepts(TrackEvent track);

    boolean accepts(TransitionEvent transition);

    boolean accepts(NoCodeEvent noCode);

    boolean accepts(ErrorEvent error);

    boolean accepts(ForcedChangeEvent forcedChange);

    boolean accepts(ExperimentEvent experiment);
}
