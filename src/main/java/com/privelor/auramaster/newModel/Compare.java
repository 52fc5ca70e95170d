/*
 * Sorts a FavouritePairs list in place by value, highest first: values 3, 7, 5 end up ordered 7,
 * 5, 3.
 */
package com.privelor.auramaster.newModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Compare {
    public static void compare(ArrayList<FavouritePairs> arrayList, int key){
        Collections.sort(arrayList, new Comparator<FavouritePairs>() {
            @Override
            public int compare(FavouritePairs o1, FavouritePairs o2) {
                return o2.value - o1.value;
            }
        });
    }
}
