package com.brarimex.incase.incase;

/** The device screen of a TUMI device: the same screen as a LOCK's. */
public class DeviceControlActivityNew extends DeviceControlActivity {
}
