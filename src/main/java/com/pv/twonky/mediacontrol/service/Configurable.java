package com.pv.twonky.mediacontrol.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that a meta-data entry of the service's manifest declaration may set; the
 * field's own value is the default. {@link ConfigureUtil} reads the entries.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Configurable {
    /** The name of the meta-data entry, e.g. "tsdk.renderer.enable". */
    String value();
}
