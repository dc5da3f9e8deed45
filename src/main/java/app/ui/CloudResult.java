package app.ui;

public class CloudResult {
}
