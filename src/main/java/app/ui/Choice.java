package app.ui;

public class Choice {
}
