package app.ui;

public class SearchQuery {
}
