package com.privelor.auramaster.newModel;

/**
 * The whole of the app's layout data (final.json), as ReadGlobalVariable keeps it. Nothing reads
 * its parts yet, so it holds none.
 */
public class FullData {
}
