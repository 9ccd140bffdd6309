/*
 * Plain serializable result holder: a numeric code, default 0, and a message text.
 */
package com.ng.ad.form;

import java.io.Serializable;

public class FormResult implements Serializable
{
    public int code = 0;
    public String message = "";
}
