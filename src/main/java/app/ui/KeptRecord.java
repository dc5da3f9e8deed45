package app.ui;

public class KeptRecord {
}
