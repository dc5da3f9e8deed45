package app.ui;

public class PriceSource {
}
