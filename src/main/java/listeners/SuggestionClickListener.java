package listeners;

public interface SuggestionClickListener {
    /**
     * @param item the typed text (a String) or the stored word entry behind the tapped suggestion
     */
    void onSuggestionClick(Object item);
}
