# Stub for the two servers that the app calls and that can't be had here: the song search API
# (api.songfinder.example) and the ad config (www.adconfig.example). It serves both over HTTPS on
# 127.0.0.1:443 with the certificate that stubs/start makes; stubs/hosts points both names here.
import json
import os
import ssl
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
CHUNK = 4096


def read(name):
    with open(os.path.join(HERE, name), 'rb') as f:
        return f.read()


SONGS = json.loads(read('songs.json'))


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        if url.path == '/api3/search.php':
            query = parse_qs(url.query).get('q', [''])[0].lower()
            hits = [song for song in SONGS
                    if any(query in song[key].lower() for key in ('name', 'artist_name', 'album_name'))]
            self.reply(json.dumps(hits).encode(), 'application/json')
        elif url.path == '/api3/ads.json':
            self.reply(read('ads.json'), 'application/json')
        elif url.path.startswith('/audio/'):
            # A few chunks of bytes that differ from song to song, so that progress moves.
            self.reply((url.path.encode() * CHUNK)[:3 * CHUNK + 100], 'audio/mpeg')
        else:
            self.send_error(404)

    def reply(self, body, content_type):
        self.send_response(200)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
context.load_cert_chain(os.path.join(HERE, 'tls', 'stub.pem'))
server = ThreadingHTTPServer(('127.0.0.1', 443), Handler)
server.socket = context.wrap_socket(server.socket, server_side=True)
server.serve_forever()
