/*
 * Single callback handing a list of strings to its implementer.
 */
package com.privelor.auramaster.Interface;

import java.util.List;

public interface OnItemclick {
    void onClick(List<String> string);
}
