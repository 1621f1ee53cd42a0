/*
 * Names each list filter and gives it a lowercase text, returned by toString, which is what
 * travels in intent extras. getType turns that text back into a constant and getTitle turns it
 * into a display title. Each returns null for text it does not know.
 */
package bd.quantum.quantapedia.filter;

public enum NewsFilterType {
    ALL_ARTICLES("all_articles"),
    FAVORITE("favorite"), HISTORY("history"), FEATURED("featured"),
    BANGLADESH("bangladesh"), INTERNATIONAL("international"),
    FINANCIAL("financial"), SPORTS("sports"), SCI_N_TECH("science"),
    LIFE_STYLE("life style"), OTHERS("others");

    private final String text;

    /**
     * Because toString returns this text, valueOf, which matches enum names, rejects "science"
     * while getType accepts it.
     */
    NewsFilterType(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    public static NewsFilterType getType(String keyword){
        NewsFilterType filterType=null;
        // The texts are distinct, so at most one constant matches; "science" yields SCI_N_TECH.
        for(NewsFilterType newsFilterType:NewsFilterType.values())
            if(newsFilterType.toString().equals(keyword))
                filterType=newsFilterType;
        return filterType;
    }
    /**
     * Matches the same texts as getType; "science" gives "Science & Technology".
     */
    public static String getTitle(String value){
        if(value.equals(ALL_ARTICLES.toString()))
            return "All Articles";
        if(value.equals(FAVORITE.toString()))
            return "Favorite";
        if(value.equals(HISTORY.toString()))
            return "History";
        if(value.equals(FEATURED.toString()))
            return "Featured";
        if(value.equals(BANGLADESH.toString()))
            return "Bangladesh";
        if(value.equals(INTERNATIONAL.toString()))
            return "International";
        if(value.equals(FINANCIAL.toString()))
            return "Financial";
        if(value.equals(SPORTS.toString()))
            return "Sports";
        if(value.equals(SCI_N_TECH.toString()))
            return "Science & Technology";
        if(value.equals(LIFE_STYLE.toString()))
            return "Life Style";
        if(value.equals(OTHERS.toString()))
            return "Others";
        return null;
    }
}
