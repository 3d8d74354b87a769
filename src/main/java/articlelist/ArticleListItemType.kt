package articlelist

/**
 * Ordinals are used as RecyclerView view types, so any new entry must also be handled in
 * onCreateViewHolder.
 */
public enum class ArticleListItemType {
  /**
   * Standard layout article type.
   *
   */
  STANDARD_ARTICLE,

  /**
   * Top article layout.
   *
   */
  TOP_ARTICLE,

  /**
   * Standard layout for FRAPI articles.
   *
   */
  STANDARD_FRAPI_ARTICLE,

  /**
   * Top article layout for FRAPI articles.
   *
   */
  TOP_FRAPI_ARTICLE,

  /**
   * Simple layout article type for FRAPI articles.
   *
   */
  SIMPLE_FRAPI_ARTICLE,

  /**
   * Layout for FRAPI articles from the 'Most Read' list.
   *
   */
  MOST_READ_FRAPI_ARTICLE,

  /**
   * Layout to be used as a header.
   *
   */
  BLOCK_HEADER,

  /**
   * Layout to be used as a section header, similar to [BLOCK_HEADER].
   *
   */
  BLOCK_HEADER_SECTION,

  /**
   * Simple layout article type.
   *
   */
  SIMPLE_ARTICLE,

  /**
   * job ad layout
   *
   */
  JOB_AD,
  ;
}
