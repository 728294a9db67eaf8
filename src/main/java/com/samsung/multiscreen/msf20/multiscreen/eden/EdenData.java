/*
 * Abstract base type for the payload carried in an EdenResponse data field.
 */
package com.samsung.multiscreen.msf20.multiscreen.eden;

public abstract class EdenData {
}
