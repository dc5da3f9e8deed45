package app.ui;

public class Status {
}
