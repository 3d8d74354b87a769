package network.bff

/**
 * Content with a numeric id and a string id (the Firestore document id or the id a lookup was
 * made with).
 */
interface Identifiable {
    var id: Int
    var idString: String
}

/**
 * Both aliases name the same interface; either accepts any Identifiable.
 */
typealias IdentifiedItem = Identifiable
typealias ArticleIdentity = Identifiable
