/*
 * Three jurisdiction values: US_CA_ONLY, US and ALL, in that order.
 */
package consent.config

enum class Jurisdiction {
    US_CA_ONLY,

    US,

    ALL
}
