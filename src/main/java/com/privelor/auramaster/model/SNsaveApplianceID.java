package com.privelor.auramaster.model;

/**
 * One appliance entry, under its id, of a Smart Node save-appliance request. The callers set no
 * values, so it is written as {}.
 */
public class SNsaveApplianceID {
}
