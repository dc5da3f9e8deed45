package app.ui;

public class IdsValue {
}
