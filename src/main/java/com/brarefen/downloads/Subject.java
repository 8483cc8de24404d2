/*
 * Plain record pairing a subject id with its name.
 */
package com.brarefen.downloads;

public class Subject {
    public Integer id;
    public String name;
}
