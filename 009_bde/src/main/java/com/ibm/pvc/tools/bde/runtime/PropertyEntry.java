/*
 * Mutable name/value pair; toString returns only the name, so anything that renders entries
 * through toString shows names, not values.
 */
package com.ibm.pvc.tools.bde.runtime;

public class PropertyEntry{

 String PropertyName;
 String PropertyValue;
 
 public PropertyEntry(String name, String value){
  this.PropertyName = name;
  this.PropertyValue = value;
 }
 
 public String getName(){
  return PropertyName;
 
 }
 
 public String getValue(){
  return PropertyValue;
 
 }
 
 public void setName(String name){
 this.PropertyName = name;
 }
 
 public void setValue(String value){
 this.PropertyValue = value;
 }
 
 public String toString(){
  return getName();
 }
}
