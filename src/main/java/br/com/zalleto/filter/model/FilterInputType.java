/*
 * Plain constants with no fields or behaviour of their own.
 */
package br.com.zalleto.filter.model;

/** Kind of input a form field is shown with. */
public enum FilterInputType {
    TEXT, CALENDAR, NUMBER, DECIMAL, BOOLEAN_RADIO, SELECT_ONE_MENU
}
