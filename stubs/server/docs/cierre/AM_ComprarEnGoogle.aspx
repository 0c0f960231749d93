<!DOCTYPE html>
<html lang="es"><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>Google Play</title></head>
<body style="font-family:sans-serif;margin:0;padding:8px">
<p>Procesando tu compra con Google Play&hellip;</p><p><a href="#cancelar">Cerrar</a></p>
</body></html>
