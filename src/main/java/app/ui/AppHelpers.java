package app.ui;

public class AppHelpers {
}
