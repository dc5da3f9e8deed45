package app.ui;

public class PriceOffer {
}
