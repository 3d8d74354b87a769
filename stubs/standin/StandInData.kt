// Stand-in backend, part 2 of 2: the small data set it serves (a handful of articles with HTML
// bodies, their fact, review, quote and tool boxes, inline images, videos, markers and related
// articles, two sections, the most-read list, a menu, job ads, service pages and a Spreaker-style
// podcast show). The backend turns these records into each answer; see StandInBackend.kt.
package standin

/**
 * JSON text that each StandInBackend parses afresh when it is built. Every article needs id,
 * section, author, published, lastModified, kicker, title, frontpageTitle, teaser, locked and
 * body. Its section must name an entry of sections, because capiArticle looks it up with first,
 * which throws otherwise. Its published must be ISO-8601 with an offset, because the search answer
 * parses it with OffsetDateTime.
 */
internal const val STAND_IN_DATA = """
{
  "sections": [
    {"id": "101", "title": "Media", "headerColor": "1B3A57", "headerFontColor": "FFFFFF"},
    {"id": "102", "title": "Business", "headerColor": "5C2A1E", "headerFontColor": "FFFFFF"}
  ],
  "articles": [
    {
      "id": 10001, "section": "101", "author": "Anna Berg",
      "published": "2024-05-02T07:30:00+02:00", "lastModified": "2024-05-02T07:30:00+02:00",
      "kicker": "MEDIA", "title": "Regional papers merge their newsrooms",
      "frontpageTitle": "Regional papers merge newsrooms", "teaser": "Two regional dailies will share one editorial staff from autumn.",
      "locked": false,
      "body": "<p>Two regional dailies will share one newsroom from the first of September.</p><fakta id=\"1\"></fakta><p>The owners expect to keep both titles in print.</p><ul><li>One editor-in-chief</li><li>Shared sports desk</li><li>Separate local pages</li></ul><blockquote>We keep two voices with one set of hands.</blockquote><citat id=\"1\"></citat>",
      "factsBoxes": [{"id": 1, "title": "The papers", "text": "<p>Founded in 1898 and 1921.</p>"}],
      "quoteBoxes": [{"id": 1, "source": "Mette Lund, editor-in-chief", "text": "Readers will find both papers as they know them."}],
      "related": [10005, 10004]
    },
    {
      "id": 10002, "section": "101", "author": "Peter Holm",
      "published": "2024-05-01T12:00:00+02:00", "lastModified": "2024-05-01T12:00:00+02:00",
      "kicker": "TV", "title": "Streaming service raises prices for the second time this year",
      "frontpageTitle": "Streaming prices rise again", "teaser": "Subscribers will pay more from June.",
      "locked": false, "markers": {"breakingNews": true},
      "body": "<p>The service raises its monthly price from June.</p><anmeld id=\"1\"></anmeld><inlinevideo src=\"https://mediawatch.example/video/10002.mp4\" caption=\"The new prices explained\"></inlinevideo><img src=\"images/10002-chart.png\" alt=\"Price chart\"><table><tr><th>Plan</th><th>Price</th></tr><tr><td>Basic</td><td>79</td></tr><tr><td>Premium</td><td>129</td></tr></table>",
      "reviewBoxes": [{"id": 1, "info": "Value for money", "rating": 3}]
    },
    {
      "id": 10003, "section": "102", "author": "Anna Berg",
      "published": "2024-04-30T09:15:00+02:00", "lastModified": "2024-04-30T09:15:00+02:00",
      "kicker": "PODCAST", "title": "Advertising market slows down after a strong winter",
      "frontpageTitle": "Ad market slows down", "teaser": "The spring numbers disappoint the agencies.",
      "locked": false,
      "body": "<p>Advertising spend fell in April compared with the winter months.</p><iframe src=\"https://widget.spreaker.com/player?episode_id=8001&theme=light\" width=\"100%\" height=\"200\"></iframe><p>Listen to the analysis above.</p>"
    },
    {
      "id": 10004, "section": "102", "author": "Jonas Lund",
      "published": "2024-04-29T16:45:00+02:00", "lastModified": "2024-04-29T16:45:00+02:00",
      "kicker": "ANALYSIS", "title": "Publisher buys digital agency to grow its subscription business",
      "frontpageTitle": "Publisher buys digital agency", "teaser": "The deal brings 40 developers into the group.",
      "locked": true, "teaserImage": false,
      "body": "<p>The publisher has bought a digital agency.</p><ol><li>40 developers join the group</li><li>The agency keeps its name</li></ol><p>The price was not disclosed.</p>"
    },
    {
      "id": 10005, "section": "101", "author": "Peter Holm",
      "published": "2024-04-28T10:00:00+02:00", "lastModified": "2024-04-28T10:00:00+02:00",
      "kicker": "RADIO", "title": "Radio listening holds steady among young listeners",
      "frontpageTitle": "Young listeners stay with radio", "teaser": "New figures surprise the industry.",
      "locked": false, "markers": {"liveBlog": true},
      "updateInfo": "Updated with the autumn figures", "maerke": "Audio Desk",
      "video": {"duration": "95", "nativeIOSVersion": {"iphoneUrl": "https://mediawatch.example/video/10005.mp4"}},
      "body": "<p>Daily radio reach among young listeners is unchanged from last year.<img src=\"inline-image://reach2024\">Most of them listen in the morning.</p><p>Read also <a href=\"https://mediawatch.example/article/10001.ece\">Regional papers merge their newsrooms</a>.</p><toolbox id=\"1\"></toolbox>",
      "inlineImages": [{"id": "reach2024", "imageCaption": "Daily reach, 2019 to 2024"}],
      "toolBoxes": [{"ID": "1", "TOOLBOXSOURCE": "embeddedCode", "SOCIALMEDIAEMBEDDEDCODE": "<blockquote class=\"social-post\"><p>Radio still reaches the young.</p></blockquote><script async src=\"https://social.example/embed.js\"></script>"}]
    }
  ],
  "mostRead": [10003, 10001, 10005],
  "jobAds": [
    {"id": 30001, "title": "Editor, regional news", "published": "2024-05-01T08:00:00+02:00", "sponsored": false},
    {"id": 30002, "title": "Head of digital sales", "published": "2024-04-27T08:00:00+02:00", "sponsored": true}
  ],
  "servicePages": [
    {"id": 20001, "section": "101", "title": "About us", "lastModified": "2024-01-10T10:00:00+01:00",
     "body": "<h2>About us</h2><p>We cover the media industry every weekday.</p>"},
    {"id": 20002, "section": "101", "title": "Contact", "lastModified": "2024-01-10T10:00:00+01:00",
     "body": "<p>Write to the newsroom at <a href=\"mailto:news@mediawatch.example\">news@mediawatch.example</a>.</p>"}
  ],
  "podcast": {
    "show": {"id": 7001, "title": "The Media Show"},
    "episodes": [
      {"id": 8001, "title": "Why the ad market slowed", "description": "An analysis of the spring numbers.", "published": "2024-04-30 07:00:00", "duration": 1260000},
      {"id": 8002, "title": "Radio and the young", "description": "Who still listens, and why.", "published": "2024-04-27 07:00:00", "duration": 1500000}
    ]
  }
}
"""
