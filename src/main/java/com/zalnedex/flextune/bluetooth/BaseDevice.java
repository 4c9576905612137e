/*
 * Empty abstract root type for devices; GattDevice extends it and declares everything itself.
 */
package com.zalnedex.flextune.bluetooth;

public abstract class BaseDevice {
}
