package app.ui;

public class SearchRequest {
}
