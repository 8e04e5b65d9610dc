package com.apptimize;

import java.util.Map;

/** One update of the style values: the values and the version they were asked for at. */
class StyleUpdateTask {
    final StyleManager owner;
    final Integer styleVersion;
    final Map<String, Object> styles;

    StyleUpdateTask(StyleManager owner, Integer styleVersion, Map<String, Object> styles) {
        this.owner = owner;
        this.styleVersion = styleVersion;
        this.styles = styles;
    }
}
