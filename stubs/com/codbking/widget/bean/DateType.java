// Stand-in for the PickTime library (not served by Maven Central): only what this app calls.
package com.codbking.widget.bean;

/**
 * Which fields DatePickDialog lets the user pick. TYPE_HM: hour and minute.
 */
public enum DateType {
    TYPE_HM
}
