/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.privelor.auramaster.model;

public class TestEndpoints {
    }
