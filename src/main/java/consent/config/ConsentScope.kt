/*
 * Two consent scopes: GLOBAL, or limited to a single SERVICE.
 */
package consent.config

enum class ConsentScope {
    GLOBAL,

    SERVICE
}
