/**
 * Made by GameCanvas when the splash ends; the menus themselves are drawn by GameCanvas.
 */
final class MainMenu {
}
