/*
 * Keeps an array of objects with a parallel per-index count of other entries that match it, plus a
 * flag set when any match exists. setObjects sizes and zeroes the counts, so it must run before
 * calculateSimilarObjects or toString, which index that array. calculateSimilarObjects compares
 * every ordered pair through DataMap.compareTwoObjects and fills counts and flag, which toString
 * then reports.
 */
package com.renvarix.types;

import java.util.Date;

public class BusinessObjectArray {

    Object[] objects;   
    int[] numberOfSimilarObjects;
    boolean containsDuplicates = false;

    public Object[] getObjects() {
        return objects;
    }
    public void setObjects(Object[] objects) {
        this.objects = objects;
        // A null array throws NullPointerException here, because objects.length is read.
        numberOfSimilarObjects = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            numberOfSimilarObjects[i] = 0;
        }       
    }
    
    public int[] getNumberOfSimilarObjects() {
        return numberOfSimilarObjects;
    }
    public void setNumberOfSimilarObjects(int[] numberOfSimilarObjects) {
        this.numberOfSimilarObjects = numberOfSimilarObjects;
    }
   
    // For each object, counts the other objects that match it on all given properties
    public void calculateSimilarObjects(String[] propertiesToCompare) {
        // Cleared first so a true left over from an earlier run is not kept when no match is found
        // now.
        setContainsDuplicates(false);
        for (int i = 0; i < objects.length; i++) {
            numberOfSimilarObjects[i] = 0;
            for (int j = 0; j < objects.length; j++) {
                // Skipping self means a lone object scores 0, and two matching objects score 1
                // each, since each pair is checked in both directions.
                if (j == i) continue;
                boolean similar = true;
                // With an empty property list, similar stays true, so each object counts all n-1
                // others.
                for (int k = 0; k < propertiesToCompare.length; k++) {
                    if (!DataMap.compareTwoObjects(objects[i], objects[j], propertiesToCompare[k])) {
                        similar = false;
                        break;
                    }
                }
                if (similar) {
                    numberOfSimilarObjects[i] ++;
                    setContainsDuplicates(true);
                }
            }
        }      
    }

    public boolean isContainsDuplicates() {
        return containsDuplicates;
    }
    public void setContainsDuplicates(boolean containsDuplicates) {
        this.containsDuplicates = containsDuplicates;
    } 
    
    /**
     * Returns the element type name for the listed array types, and null for anything else,
     * including non-arrays.
     */
    public static String getType(Object object) {
        if (object instanceof String[]) return "String[]";
        if (object instanceof int[]) return "int[]";
        if (object instanceof long[]) return "long[]";
        if (object instanceof double[]) return "double[]";
        if (object instanceof boolean[]) return "boolean[]";
        if (object instanceof Date[]) return "Date[]";
        if (object instanceof java.math.BigDecimal[]) return "java.math.BigDecimal[]";
        return null;
     }
    
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("\nBusinessObjectArray:");
        if (objects != null) {
            for(int i = 0; i < objects.length; i++) {
                buf.append("\n"+objects[i]);
                // Assumes the counts array is at least as long as objects.
                int n = numberOfSimilarObjects[i];
                if (n > 0) {
                    buf.append(" "+n+" duplicate(s)");
                }
            }
        }
        String yesno = "does not contain";
        if (containsDuplicates) yesno = "contains";
        buf.append("\nThis array "+yesno+" duplicates");
        return buf.toString();
    }
}
