package com.onetrust.otpublishers.headless.Public.DataModel;

/** The app's UI configuration, handed on by the sheet to its screens. */
public class OTConfiguration {
}
