package app.dns

import hm.a0_2
import hm.v_2

/**
 * Adds the header only when the value is non-null and not blank; otherwise returns the builder
 * unchanged.
 */
fun v_2.a_2.addOkHttpHeaderIfValid(
    name: String,
    value: String?
): v_2.a_2 = if (value != null && !value.isBlank())
        b(
            name,
            value
        )
    else
        this

/**
 * Same rule as above: null or blank values are skipped.
 */
fun a0_2.a_2.addRequestHeaderIfValid(
    name: String,
    value: String?
): a0_2.a_2 = if (value != null && !value.isBlank())
        a(
            name,
            value
        )
    else
        this
